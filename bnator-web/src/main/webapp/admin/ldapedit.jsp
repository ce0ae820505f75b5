<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="LDAP directory"><script type="text/javascript" src="aa.js"></script></t:head>
<body>
<c:set var="self" value="${requestScope['javax.servlet.forward.request_uri']}"/>
<c:if test="${not empty requestScope['javax.servlet.forward.query_string']}"><c:set var="self" value="${self}?${requestScope['javax.servlet.forward.query_string']}"/></c:if>
<h1>LDAP directory <c:out value="${ldap.host}"/></h1>
<t:message text="${message}"/>
<form name="ldapform" method="post" action="${fn:escapeXml(self)}">
<table>
<tr><td>Host</td><td><input type="text" name="host" value="<c:out value='${ldap.host}'/>"></td></tr>
<tr><td>Port</td><td><input type="text" name="port" size="5" value="<c:out value='${ldap.port}'/>"></td></tr>
<tr><td>Base DN</td><td><input type="text" name="namespace" size="40" value="<c:out value='${ldap.namespace}'/>"></td></tr>
<tr><td>Account</td><td><input type="text" name="account" value="<c:out value='${ldap.account}'/>"></td></tr>
<tr><td>Password</td><td><input type="password" name="pwd" value="<c:out value='${password}'/>"></td></tr>
<tr><td>Domain</td><td><input type="text" name="domainName" value="<c:out value='${ldap.domainName}'/>"> <label><input type="checkbox" name="appendDomain"${ldap.appendDomain ? ' checked' : ''}> append to user names</label></td></tr>
</table>
<input type="submit" name="save" value="Save">
<input type="button" value="Test" onclick="ajaxAnywhere.formName = 'ldapform'; ajaxAnywhere.submitAJAX('&amp;test=1');">
</form>
<aa:zone name="test"><c:if test="${not empty testmessage}"><p class="${testresult ? '' : 'message'}"><c:out value="${testmessage}"/></p></c:if></aa:zone>
<p><a href="BNator/admin/ldap">LDAP directories</a></p>
</body>
</html>
