<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Hanging threads"/>
<body>
<c:set var="bes" value="${besDetailBean.besServerDBBean}"/>
<h1>Hanging threads: <c:out value="${bes.name}"/></h1>
<p><a href="BNator?mod=besdetail&amp;besid=<c:out value='${bes.id}'/>">Back</a></p>
<table class="list">
<tr><th>Time</th><th>Service</th><th>Thread</th><th>Handle</th><th>Wait count</th><th>Message</th></tr>
<c:forEach var="h" items="${besDetailBean.hangingThreads}">
<tr><td><fmt:formatDate value="${h.insertTimestamp.time}" type="both"/></td><td><c:out value="${h.serviceId}"/></td><td><c:out value="${h.threadId}"/></td><td><c:out value="${h.handle}"/></td><td><c:out value="${h.waitCount}"/></td><td><c:out value="${h.message}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
