<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="User administration"/>
<body>
<c:set var="uid"><c:out value="${besUser.id}"/></c:set>
<h1>Administration: <c:out value="${besUser.displayName}"/></h1>
<t:message text="${message}"/>
<p><a href="BNator?mod=userdetail&amp;id=${uid}">User</a><c:if test="${firstlevelDetailAllowed}"> | <a href="BNator?mod=firstlevel">First level</a></c:if></p>
<c:if test="${allowKillHandheld}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="killhandheld"><input type="submit" value="Kill handheld"></form></c:if>
<c:if test="${allowChangeMDS}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><button type="submit" name="act" value="enablemds">Enable MDS</button> <button type="submit" name="act" value="disablemds">Disable MDS</button></form></c:if>
<c:if test="${not empty itPolicies}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setitpolicy">IT policy <select name="itpolicy"><c:forEach var="p" items="${itPolicies}"><option value="<c:out value='${p.idId}'/>"${p.idId eq besUser.ITPolicyId ? ' selected' : ''}><c:out value="${p.policyName}"/></option></c:forEach></select> <input type="submit" value="Set"></form></c:if>
<c:if test="${not empty groups}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setgroup">Group <select name="group"><c:forEach var="g" items="${groups}"><option value="<c:out value='${g.id.itemId}'/>"${g.id.itemId eq besUser.BESGroupId ? ' selected' : ''}><c:out value="${g.name}"/></option></c:forEach></select> <input type="submit" value="Set"></form></c:if>
<c:if test="${allowSetEAPassword}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setactpwd">Activation password
<c:if test="${enterEAPasswordAllowed}"><input type="password" name="actpwd"> <label><input type="checkbox" name="genpw" value="true"> generate</label></c:if>
expires after <input type="text" name="expiry" size="3"> hours <input type="submit" value="Set"></form></c:if>
<c:if test="${allowSetHandheldPassword}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="sethandheldpwd">Handheld password <input type="password" name="handheldpwd"> <input type="submit" value="Set"></form></c:if>
<c:if test="${allowSetUserInfo}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="setinfo">Owner name <input type="text" name="name"> info <input type="text" name="info"> <input type="submit" value="Set"></form></c:if>
<c:if test="${resendServiceBook}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="resendservicebook"><input type="submit" value="Resend service books"></form></c:if>
<c:if test="${resendP2PKey}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="resendp2pkey"><input type="submit" value="Resend peer-to-peer key"></form></c:if>
<c:if test="${not empty targetBESs}"><form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="moveusers">Move to <select name="targetBES"><c:forEach var="b" items="${targetBESs}"><option value="<c:out value='${b.id}'/>"><c:out value="${b.name}"/></option></c:forEach></select> <input type="submit" value="Move"></form></c:if>
<t:actions actions="${actions}"/>
<form method="post" action="BNator/besuser/admin"><input type="hidden" name="id" value="${uid}"><input type="hidden" name="act" value="clearadminclientlist"><input type="submit" value="Clear action list"></form>
</body>
</html>
