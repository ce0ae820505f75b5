<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Traffic"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Traffic</h1>
<c:set var="m" value="${ub.monthStats}"/>
<table class="list">
<tr><td>This month</td><td><bn:formatBytes bytes="${m.sum}"/></td></tr>
<tr><td>Limit</td><td><bn:formatBytes bytes="${u.trafficLimit gt 0 ? u.trafficLimit : ub.defaultTrafficLimit}"/></td></tr>
</table>
</body>
</html>
