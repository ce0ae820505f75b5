<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Installed software"/>
<body>
<c:set var="d" value="${userDetailBean}"/>
<c:set var="self">BNator?mod=userdetail&amp;id=<c:out value="${d.besUserDBBean.id}"/>&amp;act=showinstalled</c:set>
<h1>Installed software: <c:out value="${d.besUserDBBean.displayName}"/></h1>
<h2>Applications</h2>
<p><a href="${self}&amp;filterrimapps=${not sessionScope.sessionBean.filterRimApps}">${sessionScope.sessionBean.filterRimApps ? 'show' : 'hide'} RIM applications</a></p>
<table class="list"><tr><th>Name</th><th>Vendor</th><th>Version</th></tr>
<c:forEach var="a" items="${d.installedApplications}"><tr><td><c:out value="${a.name}"/></td><td><c:out value="${a.vendor}"/></td><td><c:out value="${a.version}"/></td></tr></c:forEach>
</table>
<h2>Modules</h2>
<p><a href="${self}&amp;filterrimmods=${not sessionScope.sessionBean.filterRimMods}">${sessionScope.sessionBean.filterRimMods ? 'show' : 'hide'} RIM modules</a></p>
<table class="list"><tr><th>Name</th><th>Version</th></tr>
<c:forEach var="m" items="${d.installedModules}"><tr><td><c:out value="${m.name}"/></td><td><c:out value="${m.version}"/></td></tr></c:forEach>
</table>
<h2>Service books</h2>
<table class="list"><tr><th>Name</th><th>CID</th><th>UID</th></tr>
<c:forEach var="s" items="${d.installedServiceBooks}"><tr><td><c:out value="${s.name}"/></td><td><c:out value="${s.t3}"/></td><td><c:out value="${s.t4}"/></td></tr></c:forEach>
</table>
</body>
</html>
