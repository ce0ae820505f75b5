<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES messages per day"/>
<body>
<h1>Charts: <c:out value="${besChartsBean.BES.name}"/></h1>
<t:message text="${besChartsBean.message}"/>
<c:set var="chartsurl">BNator/bes/<c:out value="${besChartsBean.BES.id}"/>/charts</c:set>
<p><a href="${chartsurl}">Overview</a> | <a href="${chartsurl}?type=day">Day</a> | <a href="${chartsurl}?type=month">Month</a> | <a href="${chartsurl}?type=pending">Pending</a> | <a href="${chartsurl}?type=usercount">User count</a> | <a href="${chartsurl}?type=msgflow">Message flow</a> | <a href="${chartsurl}?type=mailroundtrip">Mail round trip</a></p>
<form method="post" action="${chartsurl}"><input type="hidden" name="type" value="day">
<input type="text" name="day" size="10" value="<fmt:formatDate value='${chartBean.day.time}' pattern="dd.MM.yyyy"/>"> <input type="submit" name="down" value="&lt;"> <input type="submit" name="up" value="&gt;"><br><c:forEach var="f" items="absolut,forwarded,sent,filtered,expired,failed,cummulative"><label><input type="checkbox" name="${f}" value="${f}"${chartBean[f] ? ' checked' : ''}> <c:out value="${f}"/></label> </c:forEach> <input type="submit" name="go" value="Go"></form>
<cewolf:chart id="day" type="timeseries" xaxislabel="Time" yaxislabel="Messages"><cewolf:data><cewolf:producer id="DayMessageView"><cewolf:param name="BESServerId" value="${besChartsBean.BES.besId}"/><cewolf:param name="BESSqlServerId" value="${besChartsBean.BES.besSqlServerId}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/><cewolf:param name="Day" value="${chartBean.day}"/><cewolf:param name="Absolut" value="${chartBean.absolut}"/><cewolf:param name="Forwarded" value="${chartBean.forwarded}"/><cewolf:param name="Sent" value="${chartBean.sent}"/><cewolf:param name="Filtered" value="${chartBean.filtered}"/><cewolf:param name="Expired" value="${chartBean.expired}"/><cewolf:param name="Failed" value="${chartBean.failed}"/><cewolf:param name="Cummulative" value="${chartBean.cummulative}"/></cewolf:producer></cewolf:data><cewolf:chartpostprocessor id="chartPostProcessor"/></cewolf:chart>
<cewolf:img chartid="day" renderer="/cewolf" width="700" height="350"/>
</body>
</html>
