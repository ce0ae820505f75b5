<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Mail server"/>
<body>
<%@ include file="/WEB-INF/jspf/maildetail.jspf" %>
<t:hostinfo host="${m.hostDetails}" services="${m.servicesDetails}" disks="${m.harddiskDetails}" action="${self}"/>
</body>
</html>
