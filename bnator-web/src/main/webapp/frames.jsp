<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head/>
<c:choose>
<c:when test="${sessionScope.sessionBean.firstlevel}">
<frameset rows="40,*">
<frame name="menu" src="BNator/menu">
<frame name="content" src="BNator?mod=firstlevel">
</frameset>
</c:when>
<c:otherwise>
<frameset cols="250,*">
<frame name="navigation" src="BNator?mod=navigation">
<frameset rows="40,*">
<frame name="menu" src="BNator/menu">
<frame name="content" src="BNator?mod=overview">
</frameset>
</frameset>
</c:otherwise>
</c:choose>
</html>
