<%@ tag body-content="scriptless" %><%@ attribute name="title" required="false" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<c:if test="${not empty requestScope.baseurl}"><base href="<c:out value='${requestScope.baseurl}'/>"></c:if>
<title>BNator<c:if test="${not empty title}"> - <c:out value="${title}"/></c:if></title>
<link rel="stylesheet" type="text/css" href="style.css">
<script type="text/javascript" src="tabs.js"></script>
<jsp:doBody/>
</head>
