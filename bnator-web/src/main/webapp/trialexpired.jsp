<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Trial expired"/>
<body>
<h1>Trial expired</h1>
<p>The trial period of BNator has expired. Please contact your reseller for a licence.</p>
</body>
</html>
