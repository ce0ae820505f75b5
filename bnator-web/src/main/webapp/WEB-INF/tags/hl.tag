<%@ tag body-content="empty" %><%@ attribute name="text" required="false" %><%@ attribute name="highlights" required="false" type="java.util.List" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="bn" uri="/WEB-INF/bnator.tld" %>
<%-- text with the highlights in bold; the highlight tag itself needs both text and terms --%>
<c:choose><c:when test="${not empty text and not empty highlights}"><bn:highlight text="${text}" highlights="${highlights}"/></c:when><c:otherwise><c:out value="${text}"/></c:otherwise></c:choose>
