<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="User"/>
<body>
<c:set var="d" value="${userDetailBean}"/>
<c:set var="u" value="${d.besUserDBBean}"/>
<c:set var="self">BNator?mod=userdetail&amp;id=<c:out value="${u.id}"/></c:set>
<c:set var="uid"><c:out value="${u.id}"/></c:set>
<h1><c:if test="${not empty d.outOfCoverageImage}"><img src="images/${fn:escapeXml(d.outOfCoverageImage)}" alt=""></c:if> <c:out value="${u.displayName}"/></h1>
<t:message text="${message}"/><t:message text="${d.message}"/>
<p><a href="${self}&amp;act=showinstalled">Installed software</a> (<c:out value="${d.numInstalledApplications}"/> applications, <c:out value="${d.numInstalledModules}"/> modules, <c:out value="${d.numInstalledServiceBooks}"/> service books) |
<a href="BNator/besuser/messagetracking?id=${uid}">Message tracking</a> | <a href="BNator/besuser/phonelog?id=${uid}">Phone log</a> | <a href="BNator/besuser/smslog?id=${uid}">SMS log</a> | <a href="BNator/besuser/pinlog?id=${uid}">PIN log</a> |
<a href="BNator/datacompliance?userid=${uid}">Data compliance</a> | <a href="${self}&amp;act=showchart&amp;type=traffic">Traffic chart</a> | <a href="${self}&amp;act=showchart&amp;type=msgs">Message chart</a>
<c:if test="${d.admin}"> | <a href="BNator/besuser/admin?id=${uid}">Administration</a></c:if>
<c:if test="${d.remoteControlSession}"> | <a href="BNator/besuser/rc?id=${uid}">Remote control session</a></c:if></p>
<table class="list">
<tr><td>User name</td><td><c:out value="${u.userName}"/></td></tr>
<tr><td>E-mail</td><td><c:out value="${u.EMail}"/></td></tr>
<tr><td>PIN</td><td><c:out value="${u.pin}"/></td></tr>
<tr><td>BES</td><td><c:out value="${d.besServerHost}"/> <c:out value="${u.BESServer.name}"/></td></tr>
<tr><td>Mail server</td><td><c:out value="${d.mailServerHost}"/></td></tr>
<tr><td>Group</td><td><c:out value="${u.BESGroup.name}"/></td></tr>
<tr><td>IT policy</td><td><c:out value="${u.ITPolicy.name}"/></td></tr>
<tr><td>Device</td><td><c:out value="${u.modelName}"/> <c:out value="${u.deviceClass}"/>, IMEI <c:out value="${u.IMEI}"/>, phone <c:out value="${u.phoneNumber}"/>, network <c:out value="${u.homeNetwork}"/> <c:out value="${u.networkType}"/></td></tr>
<tr><td>Software</td><td><c:out value="${d.clientVersionString}"/> <c:out value="${u.appsVer}"/></td></tr>
<tr><td>Last contact</td><td><fmt:formatDate value="${u.lastContactTime.time}" type="both"/></td></tr>
<tr><td>Messages</td><td>forwarded <c:out value="${u.msgsForwarded}"/>, sent <c:out value="${u.msgsSent}"/>, pending <c:out value="${u.msgsPending}"/>, failed <c:out value="${u.msgsFailed}"/>, filtered <c:out value="${u.msgsFiltered}"/>, expired <c:out value="${u.msgsExpired}"/>; average run time <c:out value="${d.averageMessageRunTime}"/></td></tr>
<tr><td>Traffic</td><td><bn:formatBytes bytes="${u.sum}"/>, limit <bn:formatBytes bytes="${u.trafficLimit}"/> (default <bn:formatBytes bytes="${d.defaultTrafficLimit}"/>)</td></tr>
<c:if test="${not empty u.locationLatitude}"><tr><td>Location</td><td><bn:formatLocation latitude="${u.locationLatitude}" longitude="${u.locationLongitude}"/> <fmt:formatDate value="${u.locationDate}" type="both"/></td></tr></c:if>
<tr><td>Groups</td><td><c:forEach var="g" items="${d.besGroups}"><c:out value="${g.name}"/> </c:forEach></td></tr>
<tr><td>Language</td><td><c:out value="${u.userLanguage.displayLanguage}"/></td></tr>
<tr><td>VIP</td><td>${u.vip ? 'yes' : 'no'}</td></tr>
<tr><td>Traffic push</td><td>${u.trafficPush ? 'yes' : 'no'}</td></tr>
<tr><td>Month starts on day</td><td><c:out value="${u.monthStartingDay}"/></td></tr>
</table>
<c:if test="${not empty d.monthlyReports or not empty d.annualReports}">
<h2>Reports</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports">
<input type="hidden" name="id" value="<c:out value='${u.id.id}'/>"><input type="hidden" name="sqlServerId" value="<c:out value='${u.id.besSqlServerId}'/>"><input type="hidden" name="displayname" value="<c:out value='${u.displayName}'/>">
Monthly <select name="monthlies"><option value="novalue"></option><c:forEach var="r" items="${d.monthlyReports}"><option><c:out value="${r}"/></option></c:forEach></select> <button type="submit" name="submod" value="monthlyuser">PDF</button>
Annual <select name="annuals"><option value="novalue"></option><c:forEach var="r" items="${d.annualReports}"><option><c:out value="${r}"/></option></c:forEach></select> <button type="submit" name="submod" value="annualuser">PDF</button>
</form>
</c:if>
<c:if test="${not empty mailServerInfoBox}"><jsp:include page="${mailServerInfoBox}"/></c:if>
<c:if test="${d.admin}">
<h2>Settings</h2>
<c:choose>
<c:when test="${not empty limitBean}">
<form method="post" action="BNator"><input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="updatelimit">
Traffic limit (bytes) <input type="text" name="limit" value="<c:out value='${limitBean.limit}'/>"> <input type="submit" value="Save"></form>
</c:when>
<c:otherwise><p><a href="${self}&amp;act=setlimit">Set traffic limit</a> | <a href="${self}&amp;act=clearlimit">Clear traffic limit</a></p></c:otherwise>
</c:choose>
<form method="post" action="BNator"><input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setuserlanguage">
Language <select name="value"><option value="">default</option><option value="english">English</option><option value="german">German</option></select> <input type="submit" value="Save"></form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setvip">
<label><input type="checkbox" name="value"${u.vip ? ' checked' : ''}> VIP</label> <input type="submit" value="Save"></form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setpushtraffic">
<label><input type="checkbox" name="value"${u.trafficPush ? ' checked' : ''}> Push traffic information</label> <input type="submit" value="Save"></form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setmonthstartingday">
Month starts on day <input type="text" name="startingday" size="2" value="<c:out value='${u.monthStartingDay}'/>"> <input type="submit" value="Save"></form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="${uid}">
Device model <input type="text" name="model" value="<c:out value='${u.modelName}'/>"> <input type="submit" name="setmodel" value="Save"></form>
</c:if>
<c:forEach var="chart" items="UserTrafficView:Traffic,UserMsgsView:Messages">
<c:set var="part" value="${fn:split(chart, ':')}"/>
<cewolf:chart id="${part[0]}Chart" type="timeseries" title="${part[1]}" xaxislabel="Day" yaxislabel="${part[1]}">
<cewolf:data><cewolf:producer id="${part[0]}">
<cewolf:param name="BESUserId" value="${u.id}"/>
<cewolf:param name="Start" value="${d.start}"/>
<cewolf:param name="End" value="${d.end}"/>
<cewolf:param name="monthStartingDay" value="${u.monthStartingDay}"/>
<cewolf:param name="Absolut" value="${d.absolut}"/>
<cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/>
</cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="${part[0]}Chart" renderer="/cewolf" width="500" height="250"/>
</c:forEach>
</body>
</html>
