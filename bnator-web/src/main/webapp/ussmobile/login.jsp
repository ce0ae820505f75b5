<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Self service"/>
<body>
<h1>Self service</h1>
<t:message text="${loginBean.message}"/>
<form method="post" action="uss-mobile"><input type="hidden" name="act" value="login">
User <input type="text" name="username"><br>Password <input type="password" name="pass"><br>
Domain <select name="domain">
<c:forEach var="l" items="${loginBean.ldaps}"><option value="L_<c:out value='${l.id}'/>"><c:out value="${l.domainName}"/></option></c:forEach>
<c:forEach var="d" items="${loginBean.dominos}"><option value="D_<c:out value='${d.mailServerId}'/>"><c:out value="${d.directoryTitle}"/></option></c:forEach>
</select><br>
<input type="submit" value="Login"></form>
<form method="post" action="BNator/uss/settings"><select name="language"><c:forEach var="l" items="${availableLanguages}"><option value="<c:out value='${l.key.language}'/>"><c:out value="${l.value}"/></option></c:forEach></select> <input type="submit" name="set" value="Language"></form>
</body>
</html>
