<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES mail round trip"/>
<body>
<h1>Charts: <c:out value="${besChartsBean.BES.name}"/></h1>
<t:message text="${besChartsBean.message}"/>
<c:set var="chartsurl">BNator/bes/<c:out value="${besChartsBean.BES.id}"/>/charts</c:set>
<p><a href="${chartsurl}">Overview</a> | <a href="${chartsurl}?type=day">Day</a> | <a href="${chartsurl}?type=month">Month</a> | <a href="${chartsurl}?type=pending">Pending</a> | <a href="${chartsurl}?type=usercount">User count</a> | <a href="${chartsurl}?type=msgflow">Message flow</a> | <a href="${chartsurl}?type=mailroundtrip">Mail round trip</a></p>
<cewolf:overlaidchart id="mrt" type="overlaidxy" xaxistype="date" yaxistype="number" xaxislabel="Time" yaxislabel="Seconds">
<cewolf:plot type="xyverticalbar"><cewolf:data><cewolf:producer id="producer"><cewolf:param name="besServerId" value="${besChartsBean.BES.id}"/><cewolf:param name="languageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data></cewolf:plot>
<cewolf:plot type="xyverticalbar"><cewolf:data><cewolf:producer id="messageFlowAverage"><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data></cewolf:plot>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:overlaidchart>
<cewolf:img chartid="mrt" renderer="/cewolf" width="700" height="350"/>
</body>
</html>
