<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Traffic"/>
<body>
<c:set var="user" value="${userDetailBean.besUserDBBean}"/>
<h1>Traffic: <c:out value="${user.displayName}"/></h1>
<t:message text="${userDetailBean.message}"/>
<form method="post" action="BNator">
<input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="<c:out value='${user.id}'/>">
<input type="hidden" name="act" value="showchart"><input type="hidden" name="type" value="traffic">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${userDetailBean.start.time}' pattern='dd.MM.yyyy'/>"> to <input type="text" name="end" size="10" value="<fmt:formatDate value='${userDetailBean.end.time}' pattern='dd.MM.yyyy'/>"><br>
<label><input type="checkbox" name="absolut" value="absolut"${userDetailBean.absolut ? ' checked' : ''}> absolute</label>
<label><input type="checkbox" name="sum" value="sum"${userDetailBean.sumTraffic ? ' checked' : ''}> sum</label> <label><input type="checkbox" name="cicalto" value="cicalto"${userDetailBean.cicalTo ? ' checked' : ''}> cicalto</label>
<label><input type="checkbox" name="cicalfrom" value="cicalfrom"${userDetailBean.cicalFrom ? ' checked' : ''}> cicalfrom</label>
<label><input type="checkbox" name="cmimeto" value="cmimeto"${userDetailBean.cmimeTo ? ' checked' : ''}> cmimeto</label>
<label><input type="checkbox" name="cmimefrom" value="cmimefrom"${userDetailBean.cmimeFrom ? ' checked' : ''}> cmimefrom</label>
<label><input type="checkbox" name="mdsto" value="mdsto"${userDetailBean.mdsTo ? ' checked' : ''}> mdsto</label>
<label><input type="checkbox" name="mdsfrom" value="mdsfrom"${userDetailBean.mdsFrom ? ' checked' : ''}> mdsfrom</label>
<label><input type="checkbox" name="otasyncto" value="otasyncto"${userDetailBean.otasyncTo ? ' checked' : ''}> otasyncto</label>
<label><input type="checkbox" name="otasyncfrom" value="otasyncfrom"${userDetailBean.otasyncFrom ? ' checked' : ''}> otasyncfrom</label>
<label><input type="checkbox" name="miscto" value="miscto"${userDetailBean.miscTo ? ' checked' : ''}> miscto</label>
<label><input type="checkbox" name="miscfrom" value="miscfrom"${userDetailBean.miscFrom ? ' checked' : ''}> miscfrom</label>
<input type="submit" name="go" value="Go">
</form>
<cewolf:chart id="userchart" type="timeseries" xaxislabel="Day" yaxislabel="Traffic">
<cewolf:data><cewolf:producer id="UserTrafficView">
<cewolf:param name="BESUserId" value="${user.id}"/>
<cewolf:param name="Start" value="${userDetailBean.start}"/>
<cewolf:param name="End" value="${userDetailBean.end}"/>
<cewolf:param name="monthStartingDay" value="${user.monthStartingDay}"/>
<cewolf:param name="Absolut" value="${userDetailBean.absolut}"/>
<cewolf:param name="LanguageType" value="${sessionScope.sessionBean.languageType}"/>
</cewolf:producer></cewolf:data>
<cewolf:chartpostprocessor id="chartPostProcessor"/>
</cewolf:chart>
<cewolf:img chartid="userchart" renderer="/cewolf" width="700" height="350"/>
</body>
</html>
