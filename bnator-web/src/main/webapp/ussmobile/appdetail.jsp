<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Application"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Application</h1>
<h2><c:out value="${app.name}"/></h2><p><c:out value="${app.description}"/></p>
<ul><c:forEach var="v" items="${app.versions}"><li><a href="uss-mobile?submod=apprepos&amp;act=appversion&amp;appid=<c:out value="${app.id}"/>&amp;appverid=<c:out value="${v.id}"/>"><c:out value="${v.version}"/></a></li></c:forEach></ul>
</body>
</html>
