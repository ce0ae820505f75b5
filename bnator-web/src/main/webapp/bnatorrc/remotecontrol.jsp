<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Remote control"/>
<body>
<c:set var="u" value="${remoteControlSession.besUser}"/>
<h1>Remote control: <c:out value="${u.displayName}"/></h1>
<p>PIN <c:out value="${u.pin}"/>: ${deviceSession ? 'the device has a remote control session.' : 'the device has no remote control session.'}</p>
<p><a href="BNator?mod=userdetail&amp;id=<c:out value='${u.id}'/>">User</a></p>
</body>
</html>
