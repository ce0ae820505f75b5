<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Columns"/>
<body>
<h1>Columns of the user list</h1>
<form method="post" action="BNator/besusers/columnconfig">
<c:forEach var="f" items="${selectedFields}"><label><input type="checkbox" name="selectedFields" value="<c:out value='${f.value}'/>" checked> <c:out value="${f.key}"/></label><br></c:forEach>
<c:forEach var="f" items="${availableFields}"><label><input type="checkbox" name="selectedFields" value="<c:out value='${f.value}'/>"> <c:out value="${f.key}"/></label><br></c:forEach>
<input type="submit" name="setcolumns" value="Save">
</form>
<p><a href="BNator?mod=besuser">User list</a></p>
</body>
</html>
