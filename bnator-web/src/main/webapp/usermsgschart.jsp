<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Messages"/>
<body>
<c:set var="user" value="${userDetailBean.besUserDBBean}"/>
<h1>Messages: <c:out value="${user.displayName}"/></h1>
<t:message text="${userDetailBean.message}"/>
<form method="post" action="BNator">
<input type="hidden" name="mod" value="userdetail"><input type="hidden" name="id" value="<c:out value='${user.id}'/>">
<input type="hidden" name="act" value="showchart"><input type="hidden" name="type" value="msgs">
From <input type="text" name="start" size="10" value="<fmt:formatDate value='${userDetailBean.start.time}' pattern='dd.MM.yyyy'/>"> to <input type="text" name="end" size="10" value="<fmt:formatDate value='${userDetailBean.end.time}' pattern='dd.MM.yyyy'/>"><br>
<label><input type="checkbox" name="absolut" value="absolut"${userDetailBean.absolut ? ' checked' : ''}> absolute</label>
<label><input type="checkbox" name="forwarded" value="forwarded"${userDetailBean.forwarded ? ' checked' : ''}> forwarded</label>
<label><input type="checkbox" name="sent" value="sent"${userDetailBean.sent ? ' checked' : ''}> sent</label>
<label><input type="checkbox" name="filtered" value="filtered"${userDetailBean.filtered ? ' checked' : ''}> filtered</label>
<label><input type="checkbox" name="expired" value="expired"${userDetailBean.expired ? ' checked' : ''}> expired</label>
<label><input type="checkbox" name="failed" value="failed"${userDetailBean.failed ? ' checked' : ''}> failed</label>
<input type="submit" name="go" value="Go">
</form>
<cewolf:chart id="userchart" type="timeseries" xaxislabel="Day" yaxislabel="Messages">
<cewolf:data><cewolf:producer id="UserMsgsView">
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
