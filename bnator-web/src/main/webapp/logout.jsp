<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Logged out"/>
<body>
<p>You are not logged in (any more). <a href="BNator" target="_top">Login</a></p>
</body>
</html>
