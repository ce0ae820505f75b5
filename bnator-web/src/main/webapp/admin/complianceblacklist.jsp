<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Compliance blacklist"/>
<body>
<h1>Compliance blacklist</h1>
<table class="list">
<c:forEach var="e" items="${blacklistentries}">
<tr><td><c:out value="${e}"/></td><td><form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="compliance"><input type="hidden" name="act" value="delete"><input type="hidden" name="criteria" value="<c:out value='${e}'/>"><input type="submit" value="Delete"></form></td></tr>
</c:forEach>
</table>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="compliance"><input type="hidden" name="act" value="add">
<input type="text" name="criteria"> <input type="submit" value="Add"></form>
</body>
</html>
