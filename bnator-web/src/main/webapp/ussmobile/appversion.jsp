<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Application version"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Application version</h1>
<h2><c:out value="${app.name}"/> <c:out value="${ver.version}"/></h2>
<ul><c:forEach var="f" items="${ver.jads}"><li><a href="BNator/apprepos/<c:out value="${app.id}"/>/<c:out value="${ver.id}"/>/<c:out value="${f.name}"/>">Install <c:out value="${f.name}"/></a></li></c:forEach></ul>
</body>
</html>
