<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="BES logs"/>
<body>
<c:set var="bes" value="${bean.besServer}"/>
<c:set var="self">BNator/bes/<c:out value="${bes.id}"/>/logs</c:set>
<h1>Logs: <c:out value="${bes.name}"/></h1>
<p><a href="BNator?mod=besdetail&amp;besid=<c:out value='${bes.id}'/>">BES</a> | <c:out value="${bean.logFileCount}"/> of <c:out value="${bean.logFileCountUnfiltered}"/> entries</p>
<form method="get" action="${self}">
Search <input type="text" name="searchString" value="<c:out value='${bean.searchString}'/>">
Service <select name="service"><option value=""></option><c:forEach var="s" items="${bean.services}"><option${s eq bean.selectedService ? ' selected' : ''}><c:out value="${s}"/></option></c:forEach></select>
<input type="submit" value="Search">
</form>
<c:if test="${not empty bean.logFilter}"><p>Filtered error numbers:
<c:forEach var="f" items="${bean.logFilter}"><c:out value="${f}"/> <a href="${self}?act=removefilter&amp;filter=<c:out value='${f}'/>">[remove]</a> </c:forEach></p></c:if>
<p>Pages: <c:forEach var="p" begin="1" end="${bean.totalPages}"><c:choose><c:when test="${p eq bean.page + 1}"><b>${p}</b></c:when><c:otherwise><a href="${self}?page=${p}&amp;searchString=<c:out value='${fn:escapeXml(bean.searchString)}'/>&amp;service=<c:out value='${bean.selectedService}'/>">${p}</a></c:otherwise></c:choose> </c:forEach></p>
<table class="list">
<tr><th>Time</th><th>Service</th><th>Error number</th><th>Entry</th><th></th></tr>
<c:forEach var="l" items="${bean.logs}">
<tr><td><fmt:formatDate value="${l.timestamp}" type="both"/></td><td><c:out value="${l.service}"/></td>
<td><c:out value="${l.errorNumber}"/> <a href="${self}?act=filterlog&amp;errornumber=<c:out value='${l.errorNumber}'/>">[filter]</a></td>
<td><c:out value="${l.logEntry}"/></td>
<td><a href="${self}?act=acklog&amp;logid=<c:out value='${l.id}'/>&amp;page=${bean.page + 1}">acknowledge</a>
<a href="${self}?act=acklog&amp;scope=errornumber&amp;errornumber=<c:out value='${l.errorNumber}'/>">acknowledge all with this number</a></td></tr>
</c:forEach>
</table>
<p><a href="${self}?act=acklog&amp;scope=page&amp;page=${bean.page + 1}">Acknowledge this page</a> | <a href="${self}?act=acklog&amp;scope=all">Acknowledge all</a></p>
<c:if test="${not empty bean.logFileErrorNumberCounts}"><h2>Error numbers</h2><table class="list"><c:forEach var="e" items="${bean.logFileErrorNumberCounts}"><tr><td><c:out value="${e.key}"/></td><td><c:out value="${e.value}"/></td></tr></c:forEach></table></c:if>
</body>
</html>
