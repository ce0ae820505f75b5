<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES users"/>
<body>
<c:set var="b" value="${usersBean}"/>
<c:url var="listurl" value="BNator"><c:param name="mod" value="besuser"/><c:param name="submod" value="${b.submod}"/><c:forEach var="p" items="${b.listParameter}"><c:param name="${p.key}" value="${p.value}"/></c:forEach></c:url>
<h1>BES users<c:if test="${not empty b.listHeader}">: <c:out value="${b.listHeader}"/></c:if></h1>
<t:message text="${b.message}"/>
<p><a href="BNator?mod=besuser&amp;submod=allusers">All</a> | <a href="BNator?mod=besuser&amp;submod=pendingusers">Pending</a> | <a href="BNator?mod=besuser&amp;submod=nopinusers">Without PIN</a> |
<a href="BNator?mod=besuser&amp;submod=bbpinusers">BlackBerry PIN</a> | <a href="BNator?mod=besuser&amp;submod=connectpinusers">Connect PIN</a> | <a href="BNator?mod=besuser&amp;submod=smime">S/MIME</a> |
<a href="BNator?mod=besuser&amp;submod=group">Groups</a> | <a href="BNator?mod=besuser&amp;submod=itpolicy">IT policies</a> | <a href="BNator?mod=besuser&amp;submod=clientversion">Software versions</a> |
<a href="BNator?mod=besuser&amp;submod=handheldversion">Handheld versions</a> | <a href="BNator?mod=besuser&amp;submod=applications">Applications</a> | <a href="BNator?mod=besuser&amp;submod=homenetwork">Home networks</a> |
<a href="BNator?mod=besuser&amp;submod=devicetype">Device types</a> | <a href="BNator?mod=besuser&amp;submod=top20">Top 20</a> | <a href="BNator?mod=besuser&amp;submod=adduser">Add users</a> | <a href="BNator/besusers/columnconfig">Columns</a></p>
<form method="get" action="BNator"><input type="hidden" name="mod" value="besuser"><input type="hidden" name="submod" value="search">
<input type="text" name="searchstring" value="<c:out value='${b.searchString}'/>">
BES <select name="besId"><option value=""></option><c:forEach var="s" items="${b.besServers}"><option value="<c:out value='${s.id}'/>"${b.besId eq s.id ? ' selected' : ''}><c:out value="${s.name}"/></option></c:forEach></select>
Mail server <select name="mailId"><option value=""></option><c:forEach var="s" items="${b.mailServers}"><option value="<c:out value='${s.id}'/>"><c:out value="${s.serverDN}"/></option></c:forEach></select>
Domain <select name="emailDomain"><option value=""></option><c:forEach var="s" items="${b.emailDomains}"><option${s eq b.emailDomain ? ' selected' : ''}><c:out value="${s}"/></option></c:forEach></select>
Application <select name="appName"><option value=""></option><c:forEach var="s" items="${b.nonRimApplications}"><option${s eq b.nonRimApplication ? ' selected' : ''}><c:out value="${s}"/></option></c:forEach></select>
<input type="submit" value="Search"></form>
<c:if test="${not empty b.filterEntries}">
<ul><c:forEach var="e" items="${b.filterEntries}">
<c:url var="eurl" value="BNator"><c:param name="mod" value="besuser"/><c:forEach var="p" items="${e.parameter}"><c:param name="${p.key}" value="${p.value}"/></c:forEach></c:url>
<li><c:choose><c:when test="${e.selected}"><b><c:out value="${e.text}"/></b></c:when><c:otherwise><a href="${fn:escapeXml(eurl)}"><c:out value="${e.text}"/></a></c:otherwise></c:choose><c:if test="${not e.noInfo}"> (<c:out value="${e.count}"/>)</c:if></li>
</c:forEach></ul>
</c:if>
<c:if test="${not empty b.tableGenerator}">
<p><c:out value="${b.userCount}"/> users<c:if test="${b.userSum gt 0}"> of <c:out value="${b.userSum}"/></c:if> |
<a href="${fn:escapeXml(listurl)}&amp;export=csv">CSV</a> | <a href="${fn:escapeXml(listurl)}&amp;export=pdf">PDF</a> | <a href="${fn:escapeXml(listurl)}&amp;export=kml">KML</a></p>
<form method="post" action="${fn:escapeXml(listurl)}">
<input type="hidden" name="act" value="selectusers"><input type="hidden" name="start" value="${b.start - 1}">
<table class="list">
<tr><th></th><c:forEach var="h" items="${b.tableGenerator.getHeaders(sessionScope.sessionBean.locale)}" varStatus="s"><c:set var="col" value="${b.tableGenerator.columnTypes[s.index]}"/>
<th><a href="${fn:escapeXml(listurl)}&amp;order=${col.ordinal()}${b.order eq col.ordinal() and not b.desc ? '&amp;desc=true' : ''}"><c:out value="${h}"/></a></th></c:forEach></tr>
<c:forEach var="row" items="${b.tableGenerator.rows.iterator()}">
<tr><td><input type="checkbox" name="checked_<c:out value='${row.item.id}'/>"></td>
<c:forEach var="cell" items="${row.cells}" varStatus="s"><td><c:choose><c:when test="${s.first}"><a href="BNator?mod=userdetail&amp;id=<c:out value='${row.item.id}'/>"><c:out value="${cell.content}"/></a></c:when><c:otherwise><c:out value="${cell.content}"/></c:otherwise></c:choose></td></c:forEach></tr>
</c:forEach>
</table>
<input type="submit" value="Select">
</form>
<p><c:if test="${not b.hidePrev}"><a href="${fn:escapeXml(listurl)}&amp;start=${b.previous}&amp;order=${b.order}${b.desc ? '&amp;desc=true' : ''}">previous</a></c:if>
page ${b.page} of ${b.pageCount}
<c:if test="${not b.hideNext}"><a href="${fn:escapeXml(listurl)}&amp;start=${b.next}&amp;order=${b.order}${b.desc ? '&amp;desc=true' : ''}">next</a></c:if></p>
</c:if>
<form method="post" action="BNator?mod=besuser&amp;act=import" enctype="multipart/form-data">Import user list <input type="file" name="userlist"> <input type="submit" value="Import"></form>
<c:set var="sel" value="${b.selectedUsersBean}"/>
<c:if test="${not empty sel and not empty sel.serverMap}">
<h2>Selected users</h2>
<t:message text="${sel.message}"/>
<c:forEach var="srv" items="${sel.serverMap}">
<c:set var="sid" value="${srv.key}"/>
<h3>BES <c:out value="${sid.name}"/> <a href="BNator?mod=besuser&amp;act=deselectbesusers&amp;serverId=${sid.serverId}&amp;sqlServerId=${sid.sqlServerId}">[deselect all]</a></h3>
<ul><c:forEach var="u" items="${srv.value}"><li><c:out value="${u.value.displayName}"/> <a href="BNator?mod=besuser&amp;act=deselectuser&amp;userId=<c:out value='${u.key}'/>&amp;serverId=${sid.serverId}">[deselect]</a></li></c:forEach></ul>
<form method="post" action="BNator"><input type="hidden" name="mod" value="besuser"><input type="hidden" name="act" value="sendaction">
<input type="hidden" name="serverId" value="${sid.serverId}"><input type="hidden" name="sqlServerId" value="${sid.sqlServerId}">
<table>
<tr><td><label><input type="radio" name="action" value="setitpolicy"> IT policy</label></td><td><select name="policy"><c:forEach var="p" items="${sel.itpolicy2ServerMap[sid]}"><option><c:out value="${p.policyName}"/></option></c:forEach></select></td></tr>
<tr><td><label><input type="radio" name="action" value="setgroup"> Group</label></td><td><select name="group"><option value="-">no group</option><c:forEach var="g" items="${sel.getBESGroups(sid)}"><option value="<c:out value='${g.id.itemId}'/>"><c:out value="${g.name}"/></option></c:forEach></select></td></tr>
<tr><td><label><input type="radio" name="action" value="moveusers"> Move to</label></td><td><select name="move2bes"><option value="-1"></option><c:forEach var="t" items="${sel.move2ServerMap[sid]}"><option value="${t.serverId}_${t.sqlServerId}"><c:out value="${t.name}"/></option></c:forEach></select></td></tr>
<tr><td><label><input type="radio" name="action" value="deleteusers"> Delete</label></td><td><label><input type="checkbox" name="deletehard"> hard</label> <label><input type="checkbox" name="deleteallinfo"> all information</label></td></tr>
<tr><td><label><input type="radio" name="action" value="killhandheld"> Kill handheld</label></td><td></td></tr>
<tr><td><label><input type="radio" name="action" value="resendp2pkey"> Resend peer-to-peer key</label></td><td></td></tr>
<tr><td><label><input type="radio" name="action" value="resendservicebook"> Resend service books</label></td><td></td></tr>
<tr><td><label><input type="radio" name="action" value="sendemail"> E-mail</label></td><td>Subject <input type="text" name="emailsubject"><br><textarea name="emailtext" rows="3" cols="40"></textarea></td></tr>
<tr><td><label><input type="radio" name="action" value="setuserinfo"> Owner information</label></td><td>Name <input type="text" name="userinfoname"> Info <input type="text" name="userinfotext"></td></tr>
<tr><td><label><input type="radio" name="action" value="settrafficpush"> Traffic push</label></td><td><select name="pushenabled"><option value="1">on</option><option value="0">off</option></select></td></tr>
<tr><td><label><input type="radio" name="action" value="setmdsservices"> MDS services</label></td><td><select name="mdsenabled"><option value="1">on</option><option value="0">off</option></select></td></tr>
</table>
<input type="submit" value="Send">
</form>
</c:forEach>
</c:if>
<t:actions actions="${b.actions}"/>
<form method="post" action="BNator"><input type="hidden" name="mod" value="besuser"><input type="hidden" name="act" value="clearadminclientlist"><input type="submit" value="Clear action list"></form>
</body>
</html>
