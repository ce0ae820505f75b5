<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="User self service"/>
<body>
<h1>User self service</h1>
<t:message text="${loginBean.message}"/>
<form method="post" action="uss"><input type="hidden" name="act" value="login">
<table>
<tr><td>User name</td><td><input type="text" name="username"></td></tr>
<tr><td>Password</td><td><input type="password" name="pass"></td></tr>
<tr><td>Domain</td><td><select name="domain">
<c:forEach var="l" items="${loginBean.ldaps}"><option value="L_<c:out value='${l.id}'/>"><c:out value="${l.domainName}"/></option></c:forEach>
<c:forEach var="d" items="${loginBean.dominos}"><option value="D_<c:out value='${d.mailServerId}'/>"><c:out value="${d.directoryTitle}"/></option></c:forEach>
</select></td></tr>
</table>
<input type="submit" value="Login"></form>
<p><a href="BNator/uss/settings">Language</a></p>
</body>
</html>
