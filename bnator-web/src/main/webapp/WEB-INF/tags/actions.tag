<%@ tag body-content="empty" %><%@ attribute name="actions" required="false" type="java.lang.Object" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- the admin client actions (ActionBean) queued in this session --%>
<c:if test="${not empty actions}">
<h2>Admin client actions</h2>
<table class="list"><tr><th>Action</th><th>BES</th><th>Description</th><th>Result</th></tr>
<c:forEach var="a" items="${actions}"><tr><td><c:out value="${a.actionString}"/></td><td><c:out value="${a.besName}"/></td><td><c:out value="${a.desc}"/></td><td><c:out value="${a.resultString}"/><c:forEach var="p" items="${a.popup}"><br><c:out value="${p}"/></c:forEach></td></tr></c:forEach>
</table>
</c:if>
