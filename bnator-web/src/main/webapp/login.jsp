<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Login"/>
<body>
<h1>BNator</h1>
<t:message text="${sessionScope.sessionBean.message}"/>
<form method="post" action="BNator" target="_top">
<input type="hidden" name="act" value="login">
<table>
<tr><td>User name</td><td><input type="text" name="username"></td></tr>
<tr><td>Password</td><td><input type="password" name="pass"></td></tr>
</table>
<p><input type="submit" value="Login"></p>
</form>
<p><a href="BNator/settings">Language and time zone</a></p>
</body>
</html>
