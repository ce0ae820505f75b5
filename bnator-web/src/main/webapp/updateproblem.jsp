<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Update check failed"/>
<body>
<h1>Update check failed</h1>
<p>BNator could not check for updates. Please check the connection to the update server and the proxy settings.</p>
</body>
</html>
