<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Self service"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Self service</h1>
<ul>
<c:if test="${s.viewCommonDetails}"><li><a href="uss-mobile?submod=common">Common</a></li></c:if>
<li><a href="uss-mobile?submod=hardware">Hardware</a></li>
<c:if test="${s.viewSoftwareDetails}"><li><a href="uss-mobile?submod=software">Software</a></li></c:if>
<c:if test="${s.viewMessageDetails}"><li><a href="uss-mobile?submod=message">Messages</a></li></c:if>
<c:if test="${s.viewTrafficDetails}"><li><a href="uss-mobile?submod=traffic">Traffic</a></li></c:if>
<c:if test="${s.changeEAPwd or s.changeHandheldPwd or s.killHandheld or s.setInfo}"><li><a href="uss-mobile?submod=administration">Administration</a></li></c:if>
<li><a href="uss-mobile?submod=apprepos">Software repository</a></li>
<li><a href="uss-mobile?act=logout">Logout</a></li>
</ul>
</body>
</html>
