<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Modules"/>
<body>
<h1>Modules</h1>
<%@ include file="/WEB-INF/jspf/modules.jspf" %>
</body>
</html>
