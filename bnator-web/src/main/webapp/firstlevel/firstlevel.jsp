<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="First level"/>
<body>
<c:set var="b" value="${usersBean}"/>
<c:set var="f" value="${sessionScope.firstLevelBean}"/>
<h1>First level support</h1>
<t:message text="${b.message}"/>
<form method="get" action="BNator"><input type="hidden" name="mod" value="firstlevel">
<input type="text" name="searchstring" value="<c:out value='${b.searchString}'/>"> <input type="submit" value="Search"></form>
<c:if test="${not empty b.tableGenerator}">
<table class="list">
<tr><c:forEach var="h" items="${b.tableGenerator.getHeaders(sessionScope.sessionBean.locale)}"><th><c:out value="${h}"/></th></c:forEach><th></th></tr>
<c:forEach var="row" items="${b.tableGenerator.rows.iterator()}">
<c:set var="uid"><c:out value="${row.item.id}"/></c:set>
<tr><c:forEach var="cell" items="${row.cells}"><td><c:out value="${cell.content}"/></td></c:forEach>
<td><c:if test="${f.viewUserDetailsAllowed}"><a href="BNator?mod=userdetail&amp;id=${uid}">details</a> </c:if>
<a href="BNator/besuser/admin?id=${uid}">actions</a>
<c:if test="${f.messageTrackingAllowed}"> <a href="BNator/besuser/messagetracking?id=${uid}">message tracking</a></c:if>
<c:if test="${f.deleteUser}"><form method="post" action="BNator"><input type="hidden" name="mod" value="firstlevel"><input type="hidden" name="act" value="deleteuser">
<input type="hidden" name="id" value="<c:out value='${row.item.id.id}'/>"><input type="hidden" name="sqlServerId" value="<c:out value='${row.item.id.besSqlServerId}'/>">
<label><input type="checkbox" name="deletehard"> hard</label> <label><input type="checkbox" name="deleteallinfo"> all information</label> <input type="submit" value="Delete"></form></c:if></td></tr>
</c:forEach>
</table>
</c:if>
<c:if test="${f.addUser}">
<h2>Add user</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="firstlevel"><input type="hidden" name="act" value="adduser">
BES <select name="bes"><c:forEach var="s" items="${f.besServers}"><option value="<c:out value='${s.id}'/>"><c:out value="${s.name}"/></option></c:forEach></select>
E-mail or account <input type="text" name="identifier"> PIN <input type="text" name="pin" size="8"> Activation password <input type="password" name="actpwd">
<input type="submit" value="Add"></form>
</c:if>
<t:actions actions="${b.actions}"/>
</body>
</html>
