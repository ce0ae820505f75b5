<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<c:set var="u" value="${userDetailBean.besUserDBBean}"/>
<h2>Domino mailbox</h2>
<table class="list">
<tr><td>Mail file</td><td><c:out value="${userDetailBean.mailboxDN}"/></td></tr>
<tr><td>Server</td><td><c:out value="${userDetailBean.serverDN}"/></td></tr>
<tr><td>Mail domain</td><td><c:out value="${u.mailDomain}"/></td></tr>
<tr><td>Size</td><td><bn:formatBytes bytes="${u.mailboxSize}"/>, quota <bn:formatBytes bytes="${u.sizeQuota}"/></td></tr>
</table>
