<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Enterprise activation"/>
<body>
<h1>Enterprise activation</h1>
<p>Your device needs a new activation password. Enter one and activate your device with it.</p>
<form method="post" action="BNator/uss/eawizard/1">
Activation password <input type="password" name="eapwd"> <input type="submit" name="seteapwd" value="Set"></form>
</body>
</html>
