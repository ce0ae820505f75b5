<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Administration"/>
<body>
<%@ include file="/WEB-INF/jspf/mobilehead.jspf" %>
<h1>Administration</h1>
<c:if test="${s.changeEAPwd}"><form method="post" action="uss-mobile"><input type="hidden" name="submod" value="administration"><input type="hidden" name="act" value="setactpwd">Activation password <input type="password" name="actpwd"> <input type="submit" value="Set"></form></c:if>
<c:if test="${s.changeHandheldPwd}"><form method="post" action="uss-mobile"><input type="hidden" name="submod" value="administration"><input type="hidden" name="act" value="sethandheldpwd">Device password <input type="password" name="handheldpwd"> <input type="submit" value="Set"></form></c:if>
<c:if test="${s.setInfo}"><form method="post" action="uss-mobile"><input type="hidden" name="submod" value="administration"><input type="hidden" name="act" value="setinfo">Name <input type="text" name="name"> Info <input type="text" name="info"> <input type="submit" value="Set"></form></c:if>
<c:if test="${s.killHandheld}"><form method="post" action="uss-mobile"><input type="hidden" name="submod" value="administration"><input type="hidden" name="act" value="killhandheld"><input type="submit" value="Erase device"></form></c:if>
<t:actions actions="${ub.actions}"/>
</body>
</html>
