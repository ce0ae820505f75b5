<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Settings"/>
<body>
<h1>Settings</h1>
<c:set var="self" value="${requestScope['javax.servlet.forward.request_uri']}"/>
<c:if test="${not empty timezone}">
<form method="post" action="${fn:escapeXml(self)}">
<p>Region: <select name="timezone">
<c:forEach var="region" items="${regions}"><option value="<c:out value='${region}/'/>"${region eq timezone[0] ? ' selected' : ''}><c:out value="${region}"/></option></c:forEach>
</select> <input type="submit" value="Show locations"></p>
</form>
</c:if>
<form method="post" action="${fn:escapeXml(self)}">
<p>Language: <select name="language">
<c:forEach var="l" items="${availableLanguages}"><option value="<c:out value='${l.key.language}'/>"${l.key eq sessionScope.sessionBean.locale ? ' selected' : ''}><c:out value="${l.value}"/></option></c:forEach>
</select></p>
<c:if test="${not empty timezone}">
<aa:zone name="locations">
<p>Time zone: <select name="timezone">
<c:forEach var="location" items="${locations}"><option value="<c:out value='${timezone[0]}/${location}'/>"${location eq timezone[1] ? ' selected' : ''}><c:out value="${timezone[0]}/${location}"/></option></c:forEach>
</select></p>
</aa:zone>
</c:if>
<p><input type="submit" name="set" value="Save"></p>
</form>
</body>
</html>
