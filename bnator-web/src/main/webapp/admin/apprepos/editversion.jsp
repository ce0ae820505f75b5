<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Application version"/>
<body>
<c:set var="a" value="${bean.application}"/>
<c:set var="v" value="${bean.version}"/>
<c:set var="self">BNator?mod=admin&amp;submod=apprepos&amp;subsubmod=editversion&amp;id=<c:out value="${a.id}"/>&amp;versionid=<c:out value="${v.id}"/></c:set>
<h1><c:out value="${a.name}"/> <c:out value="${v.version}"/></h1>
<table class="list">
<c:forEach var="f" items="${v.jads}"><tr><td>JAD</td><td><c:out value="${f.name}"/></td><td><a href="${self}&amp;act=delfile&amp;fileid=<c:out value='${f.id}'/>">delete</a></td></tr></c:forEach>
<c:forEach var="f" items="${v.cods}"><tr><td>COD</td><td><c:out value="${f.name}"/></td><td><a href="${self}&amp;act=delfile&amp;fileid=<c:out value='${f.id}'/>">delete</a></td></tr></c:forEach>
</table>
<form method="post" action="${self}" enctype="multipart/form-data">
<select name="type"><option value="jad">JAD</option><option value="cod">COD</option></select> <input type="file" name="file"> <input type="submit" value="Upload"></form>
<p><a href="BNator?mod=admin&amp;submod=apprepos&amp;subsubmod=editapp&amp;id=<c:out value='${a.id}'/>">Application</a></p>
</body>
</html>
