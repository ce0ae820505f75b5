<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Enterprise activation"/>
<body>
<h1>Enterprise activation</h1>
<p>The activation password has been set. Activate your device with it now.</p>
<p><a href="uss">User self service</a></p>
</body>
</html>
