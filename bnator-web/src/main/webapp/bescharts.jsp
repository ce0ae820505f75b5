<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES charts"/>
<body>
<h1>Charts: <c:out value="${besChartsBean.BES.name}"/></h1>
<t:message text="${besChartsBean.message}"/>
<c:set var="chartsurl">BNator/bes/<c:out value="${besChartsBean.BES.id}"/>/charts</c:set>
<p><a href="${chartsurl}">Overview</a> | <a href="${chartsurl}?type=day">Day</a> | <a href="${chartsurl}?type=month">Month</a> | <a href="${chartsurl}?type=pending">Pending</a> | <a href="${chartsurl}?type=usercount">User count</a> | <a href="${chartsurl}?type=msgflow">Message flow</a> | <a href="${chartsurl}?type=mailroundtrip">Mail round trip</a></p>
<jsp:useBean id="today" class="java.util.GregorianCalendar"/>
<cewolf:chart id="day" type="timeseries" title="Messages today" xaxislabel="Time" yaxislabel="Messages"><cewolf:data><cewolf:producer id="DayMessageView"><cewolf:param name="BESServerId" value="${besChartsBean.BES.besId}"/><cewolf:param name="BESSqlServerId" value="${besChartsBean.BES.besSqlServerId}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/><cewolf:param name="Day" value="${today}"/></cewolf:producer></cewolf:data><cewolf:chartpostprocessor id="chartPostProcessor"/></cewolf:chart>
<cewolf:img chartid="day" renderer="/cewolf" width="600" height="300"/>
<cewolf:chart id="month" type="verticalbar" title="Messages per day" xaxislabel="Day" yaxislabel="Messages"><cewolf:data><cewolf:producer id="MonthMessageView"><cewolf:param name="BESServerId" value="${besChartsBean.BES.besId}"/><cewolf:param name="BESSqlServerId" value="${besChartsBean.BES.besSqlServerId}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data><cewolf:chartpostprocessor id="chartPostProcessor"/></cewolf:chart>
<cewolf:img chartid="month" renderer="/cewolf" width="600" height="300"/>
<cewolf:chart id="pending" type="timeseries" title="Pending messages" xaxislabel="Time" yaxislabel="Messages"><cewolf:data><cewolf:producer id="PendingMessageView"><cewolf:param name="BESServerId" value="${besChartsBean.BES.besId}"/><cewolf:param name="BESSqlServerId" value="${besChartsBean.BES.besSqlServerId}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/><cewolf:param name="Day" value="${today}"/></cewolf:producer></cewolf:data><cewolf:chartpostprocessor id="chartPostProcessor"/></cewolf:chart>
<cewolf:img chartid="pending" renderer="/cewolf" width="600" height="300"/>
<cewolf:chart id="users" type="timeseries" title="Users" xaxislabel="Day" yaxislabel="Users"><cewolf:data><cewolf:producer id="UserCountView"><cewolf:param name="BESServerId" value="${besChartsBean.BES.besId}"/><cewolf:param name="BESSqlServerId" value="${besChartsBean.BES.besSqlServerId}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data><cewolf:chartpostprocessor id="chartPostProcessor"/></cewolf:chart>
<cewolf:img chartid="users" renderer="/cewolf" width="600" height="300"/>
</body>
</html>
