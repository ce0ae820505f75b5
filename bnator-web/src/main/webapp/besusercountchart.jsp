<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES users"/>
<body>
<h1>Charts: <c:out value="${besChartsBean.BES.name}"/></h1>
<t:message text="${besChartsBean.message}"/>
<c:set var="chartsurl">BNator/bes/<c:out value="${besChartsBean.BES.id}"/>/charts</c:set>
<p><a href="${chartsurl}">Overview</a> | <a href="${chartsurl}?type=day">Day</a> | <a href="${chartsurl}?type=month">Month</a> | <a href="${chartsurl}?type=pending">Pending</a> | <a href="${chartsurl}?type=usercount">User count</a> | <a href="${chartsurl}?type=msgflow">Message flow</a> | <a href="${chartsurl}?type=mailroundtrip">Mail round trip</a></p>
<form method="post" action="${chartsurl}"><input type="hidden" name="type" value="usercount">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${chartBean.start.time}' pattern="dd.MM.yyyy"/>"> to <input type="text" name="end" size="10" value="<fmt:formatDate value='${chartBean.end.time}' pattern="dd.MM.yyyy"/>"><br>
<label><input type="checkbox" name="absolut" value="absolut"${chartBean.absolute ? ' checked' : ''}> absolute</label>
<label><input type="checkbox" name="usercount" value="usercount"${chartBean.userCount ? ' checked' : ''}> users</label>
<label><input type="checkbox" name="pendingusers" value="pendingusers"${chartBean.pendingUsers ? ' checked' : ''}> pending users</label>
<label><input type="checkbox" name="withoutpinusers" value="withoutpinusers"${chartBean.withoutPINUsers ? ' checked' : ''}> users without PIN</label>
<input type="submit" name="go" value="Go"></form>
<cewolf:chart id="users" type="timeseries" xaxislabel="Day" yaxislabel="Users"><cewolf:data><cewolf:producer id="UserCountView"><cewolf:param name="BESServerId" value="${besChartsBean.BES.besId}"/><cewolf:param name="BESSqlServerId" value="${besChartsBean.BES.besSqlServerId}"/><cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/><cewolf:param name="Start" value="${chartBean.start}"/><cewolf:param name="End" value="${chartBean.end}"/><cewolf:param name="Absolut" value="${chartBean.absolute}"/><cewolf:param name="UserCount" value="${chartBean.userCount}"/><cewolf:param name="PendingUsers" value="${chartBean.pendingUsers}"/><cewolf:param name="WithoutPINUsers" value="${chartBean.withoutPINUsers}"/></cewolf:producer></cewolf:data><cewolf:chartpostprocessor id="chartPostProcessor"/></cewolf:chart>
<cewolf:img chartid="users" renderer="/cewolf" width="700" height="350"/>
</body>
</html>
