<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<c:set var="u" value="${userDetailBean.besUserDBBean}"/>
<h2>Exchange mailbox</h2>
<table class="list">
<tr><td>Mailbox</td><td><c:out value="${u.mailboxDisplayName}"/> (<c:out value="${userDetailBean.mailboxDN}"/>)</td></tr>
<tr><td>Server</td><td><c:out value="${userDetailBean.serverDN}"/></td></tr>
<tr><td>Storage group / store</td><td><c:out value="${u.storageGroupName}"/> / <c:out value="${u.storeName}"/></td></tr>
<tr><td>Size</td><td><bn:formatBytes bytes="${u.mailboxSize}"/>, <c:out value="${u.totalItems}"/> items, quota <bn:formatBytes bytes="${u.sizeQuota}"/>, warning at <bn:formatBytes bytes="${u.sizeWarning}"/></td></tr>
<tr><td>SMTP address</td><td><c:out value="${u.mailboxSMTPAddress}"/></td></tr>
</table>
