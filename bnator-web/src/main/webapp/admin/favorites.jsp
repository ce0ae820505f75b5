<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Favourite icons"/>
<body>
<h1>Favourite icons</h1>
<table class="list">
<c:forEach var="i" items="${bean.icons}">
<tr><td><img src="BNator/favorites/icon?id=<c:out value='${i.id}'/>" alt=""></td><td><c:out value="${i.file.name}"/></td>
<td><a href="BNator?mod=admin&amp;submod=favorites&amp;act=delicon&amp;id=<c:out value='${i.id}'/>">delete</a></td></tr>
</c:forEach>
</table>
<form method="post" action="BNator?mod=admin&amp;submod=favorites&amp;act=addicon" enctype="multipart/form-data">
<input type="file" name="icon"> <input type="submit" value="Add"></form>
</body>
</html>
