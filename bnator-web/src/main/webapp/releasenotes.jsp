<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Release notes"/>
<body>
<h1>Release notes <c:out value="${releaseNotesBean.version}"/></h1>
<c:if test="${not empty releaseNotesBean.releaseNotesLink}"><p><a href="<c:out value='${releaseNotesBean.releaseNotesLink}'/>" target="_blank"><c:out value="${releaseNotesBean.releaseNotesLink}"/></a></p></c:if>
<p><a href="BNator?mod=update">Updates</a></p>
</body>
</html>
