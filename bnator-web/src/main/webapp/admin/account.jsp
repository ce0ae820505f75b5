<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Account"/>
<body>
<h1>Account: <c:out value="${sessionScope.sessionBean.username}"/></h1>
<t:message text="${message}"/>
<c:if test="${sessionScope.sessionBean.changePasswordAllowed}">
<form method="post" action="BNator/account">
<table>
<tr><td>Old password</td><td><input type="password" name="oldpw"></td></tr>
<tr><td>New password</td><td><input type="password" name="newpw"></td></tr>
<tr><td>Repeat new password</td><td><input type="password" name="newpw2"></td></tr>
</table>
<p><input type="submit" name="changepw" value="Change password"></p>
</form>
</c:if>
</body>
</html>
