<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Message flow"/>
<body>
<h1>Message flow: <c:out value="${chartBean.hostName}"/></h1>
<t:message text="${chartBean.message}"/>
<p><a href="BNator?mod=maildetail&amp;mailServerId=<c:out value='${chartBean.mailServerId}'/>">Back</a></p>
<cewolf:overlaidchart id="flow" type="overlaidxy" xaxistype="date" yaxistype="number" xaxislabel="Time" yaxislabel="Seconds">
<cewolf:plot type="xyverticalbar"><cewolf:data><cewolf:producer id="MailMessageFlowView"><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data></cewolf:plot>
<cewolf:plot type="xyverticalbar"><cewolf:data><cewolf:producer id="MailMessageFlowAverageView"><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/></cewolf:producer></cewolf:data></cewolf:plot>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:overlaidchart>
<cewolf:img chartid="flow" renderer="/cewolf" width="700" height="350"/>
</body>
</html>
