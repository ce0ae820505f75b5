<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Hardware"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Hardware</h1>
<table class="list">
<tr><td>Model</td><td><c:out value="${u.modelName}"/> <c:out value="${u.deviceClass}"/></td></tr><tr><td>IMEI</td><td><c:out value="${u.IMEI}"/></td></tr>
<tr><td>Phone number</td><td><c:out value="${u.phoneNumber}"/></td></tr><tr><td>Network</td><td><c:out value="${u.homeNetwork}"/> <c:out value="${u.networkType}"/></td></tr>
<tr><td>Battery</td><td><c:out value="${u.batteryLevel}"/> %</td></tr><tr><td>Free memory</td><td><bn:formatBytes bytes="${u.freeMemoryOnDevice}"/></td></tr>
</table>
</body>
</html>
