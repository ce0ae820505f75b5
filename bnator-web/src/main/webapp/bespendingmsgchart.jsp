<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES pending messages"/>
<body>
<h1>Charts: <c:out value="${besChartsBean.BES.name}"/></h1>
<t:message text="${besChartsBean.message}"/>
<c:set var="chartsurl">BNator/bes/<c:out value="${besChartsBean.BES.id}"/>/charts</c:set>
<p><a href="${chartsurl}">Overview</a> | <a href="${chartsurl}?type=day">Day</a> | <a href="${chartsurl}?type=month">Month</a> | <a href="${chartsurl}?type=pending">Pending</a> | <a href="${chartsurl}?type=usercount">User count</a> | <a href="${chartsurl}?type=msgflow">Message flow</a> | <a href="${chartsurl}?type=mailroundtrip">Mail round trip</a></p>
<form method="post" action="${chartsurl}"><input type="hidden" name="type" value="pending">
<input type="text" name="day" size="10" value="<fmt:formatDate value='${chartBean.day.time}' pattern="dd.MM.yyyy"/>"> <input type="submit" name="down" value="&lt;"> <input type="submit" name="up" value="&gt;"> <input type="submit" value="Show"></form>
<cewolf:chart id="pending" type="timeseries" xaxislabel="Time" yaxislabel="Messages"><cewolf:data><cewolf:producer id="PendingMessageView"><cewolf:param name="BESServerId" value="${besChartsBean.BES.besId}"/><cewolf:param name="BESSqlServerId" value="${besChartsBean.BES.besSqlServerId}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/><cewolf:param name="Day" value="${chartBean.day}"/></cewolf:producer></cewolf:data><cewolf:chartpostprocessor id="chartPostProcessor"/></cewolf:chart>
<cewolf:img chartid="pending" renderer="/cewolf" width="700" height="350"/>
</body>
</html>
