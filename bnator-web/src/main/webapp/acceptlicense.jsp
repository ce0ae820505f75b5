<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Licence agreement"/>
<body>
<h1>Licence agreement</h1>
<t:message text="${sessionScope.sessionBean.message}"/>
<iframe src="<c:out value='${licenseBean.licenseFile}'/>" width="100%" height="400"></iframe>
<form method="post" action="BNator">
<input type="hidden" name="act" value="doit">
<input type="hidden" name="secondLicense" value="<c:out value='${licenseBean.secondLicense}'/>">
<c:if test="${not licenseBean.secondLicense}">
<p>Country: <select name="country">
<c:forEach var="country" items="Germany,Austria,Switzerland,United States of America,Canada,Other"><option><c:out value="${country}"/></option></c:forEach>
</select></p>
</c:if>
<p><label><input type="checkbox" name="accept"> I accept the agreement</label></p>
<p><input type="submit" value="Continue"></p>
</form>
</body>
</html>
