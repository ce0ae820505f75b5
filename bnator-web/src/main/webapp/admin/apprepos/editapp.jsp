<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Application"/>
<body>
<c:set var="a" value="${bean.application}"/>
<c:set var="self">BNator?mod=admin&amp;submod=apprepos&amp;subsubmod=editapp&amp;id=<c:out value="${a.id}"/></c:set>
<h1>Application <c:out value="${a.name}"/></h1>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="apprepos"><input type="hidden" name="subsubmod" value="editapp"><input type="hidden" name="id" value="<c:out value='${a.id}'/>">
Name <input type="text" name="name" value="<c:out value='${a.name}'/>"> Description <input type="text" name="description" size="40" value="<c:out value='${a.description}'/>"> <input type="submit" name="updateapp" value="Save"></form>
<h2>Versions</h2>
<table class="list">
<c:forEach var="v" items="${a.versions}">
<tr><td><a href="BNator?mod=admin&amp;submod=apprepos&amp;subsubmod=editversion&amp;id=<c:out value='${a.id}'/>&amp;versionid=<c:out value='${v.id}'/>"><c:out value="${v.version}"/></a></td>
<td><a href="${self}&amp;act=moveup&amp;versionid=<c:out value='${v.id}'/>">up</a> <a href="${self}&amp;act=movedown&amp;versionid=<c:out value='${v.id}'/>">down</a> <a href="${self}&amp;act=delversion&amp;versionid=<c:out value='${v.id}'/>">delete</a></td></tr>
</c:forEach>
</table>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="apprepos"><input type="hidden" name="subsubmod" value="editapp"><input type="hidden" name="id" value="<c:out value='${a.id}'/>">
Version <input type="text" name="version"> <input type="submit" name="addversion" value="Add"></form>
<p><a href="BNator?mod=admin&amp;submod=apprepos">Application repository</a></p>
</body>
</html>
