<%@ tag body-content="empty" %><%@ attribute name="text" required="false" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:if test="${not empty text}"><p class="message"><c:out value="${text}"/></p></c:if>
