<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Software repository"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Software repository</h1>
<ul><c:forEach var="a" items="${apps}"><li><a href="uss-mobile?submod=apprepos&amp;act=appdetail&amp;appid=<c:out value="${a.id}"/>"><c:out value="${a.name}"/></a></li></c:forEach></ul>
</body>
</html>
