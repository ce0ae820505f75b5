<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="User self service"/>
<body>
<c:set var="ub" value="${userBean}"/>
<c:set var="u" value="${ub.besUser}"/>
<c:set var="s" value="${settingsBean}"/>
<c:set var="sel" value="${sessionScope.ussSessionBean.selectedPage}"/>
<h1>User self service: <c:out value="${u.displayName}"/></h1>
<p><c:if test="${sessionScope.ussSessionBean.showMyBlackBerry()}"><a href="uss?page=mydevice">My device</a> | <a href="uss?page=myusage">Usage</a> |
<c:if test="${s.viewTrafficDetails}"><a href="uss?page=mystats">Statistics</a> | </c:if></c:if>
<c:if test="${sessionScope.ussSessionBean.showMySoftware()}"><a href="uss?page=installedsoftware">Installed software</a> | <a href="uss?page=installedmodules">Modules</a> | <a href="uss?page=installedservicebooks">Service books</a> |
<c:if test="${s.linkCreator}"><a href="uss?page=linkcreator">Links</a> | </c:if><a href="uss?page=software">Software</a> | </c:if>
<c:if test="${sessionScope.ussSessionBean.showMyBBSupport()}"><a href="uss?page=userguide">User guide</a> | <a href="uss?page=faq">FAQ</a> | <a href="uss?page=companysupport">Support</a> | </c:if>
<c:if test="${sessionScope.ussSessionBean.showMyBBAdmin()}"><a href="uss?page=lostdevice">Lost device</a> | <a href="uss?page=ea">Activation</a> | <a href="uss?page=settings">Settings</a> | </c:if>
<a href="BNator/uss/settings">Language</a> | <a href="uss?act=logout">Logout</a></p>
<t:message text="${ub.message}"/>
<c:choose>
<c:when test="${sel eq 'PAGE_MY_USAGE'}">
<c:set var="m" value="${ub.monthStats}"/>
<h2>Usage this month</h2>
<table class="list">
<tr><td>Traffic</td><td><bn:formatBytes bytes="${m.sum}"/> of <bn:formatBytes bytes="${u.trafficLimit gt 0 ? u.trafficLimit : ub.defaultTrafficLimit}"/></td></tr>
<tr><td>Messages forwarded / sent</td><td><c:out value="${m.msgsForwarded}"/> / <c:out value="${m.msgsSent}"/></td></tr>
<tr><td>Calendar / MIME / browser / synchronisation / other</td><td><bn:formatBytes bytes="${m.CICALFROM + m.CICALTO}"/> / <bn:formatBytes bytes="${m.CMIMEFROM + m.CMIMETO}"/> / <bn:formatBytes bytes="${m.MDSFROM + m.MDSTO}"/> / <bn:formatBytes bytes="${m.OTASYNCFROM + m.OTASYNCTO}"/> / <bn:formatBytes bytes="${m.MISCFROM + m.MISCTO}"/></td></tr>
</table>
</c:when>
<c:when test="${sel eq 'PAGE_MY_STATS'}">
<h2>Statistics</h2>
<table class="list"><tr><th>Month</th><th>Traffic</th><th>Forwarded</th><th>Sent</th></tr>
<c:forEach var="i" begin="0" end="11"><c:set var="m" value="${ub.getFromAllMonthStats(i)}"/>
<tr><td><c:out value="${ub.getMonthName(i)}"/></td><td><c:if test="${not empty m}"><bn:formatBytes bytes="${m.sum}"/></c:if></td><td><c:out value="${m.msgsForwarded}"/></td><td><c:out value="${m.msgsSent}"/></td></tr></c:forEach>
</table>
</c:when>
<c:when test="${sel eq 'PAGE_MY_INSTALLED_SOFTWARE'}">
<h2>Installed applications</h2>
<p><a href="uss?page=installedsoftware&amp;filterrimapps=${not sessionScope.ussSessionBean.filterRimApps}">${sessionScope.ussSessionBean.filterRimApps ? 'show' : 'hide'} RIM applications</a></p>
<table class="list"><c:forEach var="a" items="${ub.installedApplications}"><tr><td><c:out value="${a.name}"/></td><td><c:out value="${a.vendor}"/></td><td><c:out value="${a.version}"/></td></tr></c:forEach></table>
</c:when>
<c:when test="${sel eq 'PAGE_MY_INSTALLED_MODULES'}">
<h2>Installed modules</h2>
<p><a href="uss?page=installedmodules&amp;filterrimmods=${not sessionScope.ussSessionBean.filterRimMods}">${sessionScope.ussSessionBean.filterRimMods ? 'show' : 'hide'} RIM modules</a></p>
<table class="list"><c:forEach var="m" items="${ub.installedModules}"><tr><td><c:out value="${m.name}"/></td><td><c:out value="${m.version}"/></td></tr></c:forEach></table>
</c:when>
<c:when test="${sel eq 'PAGE_MY_INSTALLED_SERVICEOOKS'}">
<h2>Service books</h2>
<table class="list"><c:forEach var="b" items="${ub.installedServiceBooks}"><tr><td><c:out value="${b.name}"/></td><td><c:out value="${b.t3}"/></td><td><c:out value="${b.t4}"/></td></tr></c:forEach></table>
</c:when>
<c:when test="${sel eq 'PAGE_MY_LINKREATOR'}">
<h2>Links on my device</h2>
<table class="list">
<c:forEach var="f" items="${linkCreator.favorites}"><tr><td><c:if test="${not empty f.icon}"><img src="BNator/favorites/icon?id=<c:out value='${f.icon.id}'/>" alt=""></c:if></td><td><c:out value="${f.name}"/></td><td><c:out value="${f.url}"/></td>
<td><a href="uss?page=linkcreator&amp;act=push&amp;id=<c:out value='${f.id}'/>">send to device</a> <a href="uss?page=linkcreator&amp;act=remove&amp;id=<c:out value='${f.id}'/>">remove from device</a> <a href="uss?page=linkcreator&amp;act=delete&amp;id=<c:out value='${f.id}'/>">delete</a></td></tr></c:forEach>
</table>
<form method="post" action="uss"><input type="hidden" name="page" value="linkcreator">
Name <input type="text" name="name"> Address <input type="text" name="url" size="40">
Icon <select name="icon"><c:forEach var="i" items="${linkCreator.icons}"><option value="<c:out value='${i.id}'/>"><c:out value="${i.id}"/></option></c:forEach></select> <a href="uss?page=iconpreview" target="_blank">icons</a>
<input type="submit" name="addfav" value="Add"></form>
</c:when>
<c:when test="${sel eq 'PAGE_MY_SOFTWARE'}">
<h2>Software</h2>
<c:choose>
<c:when test="${not empty bean.version}">
<h3><c:out value="${bean.application.name}"/> <c:out value="${bean.version.version}"/></h3>
<c:set var="dl">BNator/apprepos/<c:out value="${bean.application.id}"/>/<c:out value="${bean.version.id}"/>/</c:set>
<ul><c:forEach var="f" items="${bean.version.jads}"><li><a href="${dl}<c:out value='${f.name}'/>"><c:out value="${f.name}"/></a></li></c:forEach></ul>
</c:when>
<c:when test="${not empty bean.application}">
<h3><c:out value="${bean.application.name}"/></h3><p><c:out value="${bean.application.description}"/></p>
<ul><c:forEach var="v" items="${bean.application.versions}"><li><a href="uss?page=software&amp;appid=<c:out value='${bean.application.id}'/>&amp;appverid=<c:out value='${v.id}'/>"><c:out value="${v.version}"/></a></li></c:forEach></ul>
</c:when>
<c:otherwise>
<ul><c:forEach var="a" items="${bean.applications}"><li><a href="uss?page=software&amp;appid=<c:out value='${a.id}'/>"><c:out value="${a.name}"/></a> <c:out value="${a.description}"/></li></c:forEach></ul>
</c:otherwise>
</c:choose>
</c:when>
<c:when test="${sel eq 'PAGE_MY_USER_GUIDE'}">
<h2>User guide</h2>
<c:if test="${ub.showDevicePicture}"><img src="userguides/device-<c:out value='${u.modelName}'/>.jpg" alt=""></c:if>
<ul><c:forEach var="l" items="${ub.availableUserGuides}"><li><a href="userguides/<c:out value='${l}'/>_guide_<c:out value='${u.modelName}'/>_manual.pdf"><c:out value="${l}"/></a></li></c:forEach></ul>
<c:if test="${empty ub.availableUserGuides}"><p>No user guide for your device.</p></c:if>
</c:when>
<c:when test="${sel eq 'PAGE_MY_FAQ'}"><h2>FAQ</h2><p>Please ask your BlackBerry administrator.</p></c:when>
<c:when test="${sel eq 'PAGE_MY_COMPANY_SUPPORT'}"><h2>Support</h2><p>Please contact your BlackBerry administrator.</p></c:when>
<c:when test="${sel eq 'PAGE_MY_LOST_DEVICE'}">
<h2>Lost device</h2>
<c:if test="${s.killHandheld}"><form method="post" action="uss"><input type="hidden" name="page" value="lostdevice"><input type="hidden" name="act" value="killhandheld"><input type="submit" value="Erase my device"></form></c:if>
<c:if test="${s.changeHandheldPwd}"><form method="post" action="uss"><input type="hidden" name="page" value="lostdevice"><input type="hidden" name="act" value="sethandheldpwd">Device password <input type="password" name="handheldpwd"> <input type="submit" value="Set and lock"></form></c:if>
<c:if test="${s.setInfo}"><form method="post" action="uss"><input type="hidden" name="page" value="lostdevice"><input type="hidden" name="act" value="setinfo">Owner name <input type="text" name="name"> Information <input type="text" name="info"> <input type="submit" value="Set"></form></c:if>
</c:when>
<c:when test="${sel eq 'PAGE_MY_ENTERPRISE_ACTIVATION'}">
<h2>Enterprise activation</h2>
<c:if test="${s.changeEAPwd}"><form method="post" action="uss"><input type="hidden" name="page" value="ea"><input type="hidden" name="act" value="setactpwd">Activation password <input type="password" name="actpwd"> <input type="submit" value="Set"></form></c:if>
</c:when>
<c:when test="${sel eq 'PAGE_MY_SETTINGS'}">
<h2>Settings</h2>
<c:if test="${s.changeTrafficPush}"><form method="post" action="uss"><input type="hidden" name="page" value="settings"><input type="hidden" name="act" value="setpushtraffic">
<label><input type="checkbox" name="value"${u.trafficPush ? ' checked' : ''}> Send traffic information to my device</label> <input type="submit" value="Save"></form></c:if>
</c:when>
<c:otherwise>
<h2>My device</h2>
<table class="list">
<c:if test="${s.viewCommonDetails}">
<tr><td>E-mail</td><td><c:out value="${u.EMail}"/></td></tr>
<tr><td>PIN</td><td><c:out value="${u.pin}"/></td></tr>
<tr><td>IT policy</td><td><c:out value="${ub.itPolicy.policyName}"/></td></tr>
<tr><td>Last contact</td><td><fmt:formatDate value="${u.lastContactTime.time}" type="both"/></td></tr>
</c:if>
<c:if test="${s.viewHardwareDetails}">
<tr><td>Device</td><td><c:out value="${u.modelName}"/>, IMEI <c:out value="${u.IMEI}"/>, <c:out value="${u.phoneNumber}"/></td></tr>
<tr><td>Network</td><td><c:out value="${u.homeNetwork}"/> <c:out value="${u.networkType}"/></td></tr>
</c:if>
<c:if test="${s.viewSoftwareDetails}"><tr><td>Software</td><td><c:out value="${u.appsVer}"/> (<c:out value="${ub.numInstalledApplications}"/> applications, <c:out value="${ub.numInstalledModules}"/> modules, <c:out value="${ub.numInstalledServiceBooks}"/> service books)</td></tr></c:if>
<c:if test="${s.viewMessageDetails}"><tr><td>Messages</td><td>forwarded <c:out value="${u.msgsForwarded}"/>, sent <c:out value="${u.msgsSent}"/>, pending <c:out value="${u.msgsPending}"/></td></tr></c:if>
</table>
</c:otherwise>
</c:choose>
<t:actions actions="${ub.actions}"/>
<c:if test="${not empty ub.actions}"><form method="post" action="uss"><input type="hidden" name="act" value="clearadminclientlist"><input type="submit" value="Clear list"></form></c:if>
</body>
</html>
