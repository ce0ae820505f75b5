<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES detail page"/>
<body>
<h1>BES detail page</h1>
<c:set var="b" value="${adminConfigBesDetailBean}"/>
<form method="post" action="BNator"><input type="hidden" name="mod" value="admin"><input type="hidden" name="submod" value="besdetailpage">
<table class="list">
<c:forEach var="k" items="${b.configKeys}"><c:set var="v" value="${b.configValues[k]}"/>
<tr><td><c:out value="${v.name}"/></td><td><input type="text" name="<c:out value='${k.key}'/>" size="4" value="${v.value}"></td></tr>
</c:forEach>
</table>
<input type="submit" value="Save"></form>
</body>
</html>
