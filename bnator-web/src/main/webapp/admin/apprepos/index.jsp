<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Application repository"/>
<body>
<h1>Application repository</h1>
<table class="list">
<tr><th>Application</th><th>Description</th><th></th></tr>
<c:forEach var="a" items="${bean.applications}">
<tr><td><a href="BNator?mod=admin&amp;submod=apprepos&amp;subsubmod=editapp&amp;id=<c:out value='${a.id}'/>"><c:out value="${a.name}"/></a></td><td><c:out value="${a.description}"/></td>
<td><a href="BNator?mod=admin&amp;submod=apprepos&amp;act=delapp&amp;id=<c:out value='${a.id}'/>">delete</a></td></tr>
</c:forEach>
</table>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="apprepos">
Name <input type="text" name="name"> Description <input type="text" name="description" size="40"> <input type="submit" name="addapp" value="Add"></form>
</body>
</html>
