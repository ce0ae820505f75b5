<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Invalid licence"/>
<body>
<h1>Invalid licence</h1>
<p><c:out value="${invalidLicenseBean.message}"/></p>
<c:if test="${not empty invalidLicenseBean.subMessage}"><p><c:out value="${invalidLicenseBean.subMessage}"/></p></c:if>
</body>
</html>
