<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<%-- maintenance schedule of a host; included in edithost.jsp and answered alone to the AJAX requests on BNator/admin/maintenance/<host id> --%>
<c:set var="mAjax">ajaxAnywhere.formName = 'maintenance'; ajaxAnywhere.submitAJAX</c:set>
<form name="maintenance" method="post" action="BNator/admin/maintenance/<c:out value='${host.id}'/>">
<aa:zone name="maintenance">
<c:choose>
<c:when test="${not empty editevent}">
<input type="hidden" name="uid" value="<c:out value='${editevent.uid.value}'/>">
<table>
<tr><td>Summary</td><td><input type="text" name="summary" value="<c:out value='${editevent.summary.value}'/>"></td></tr>
<tr><td>Date</td><td><input type="text" name="date" value="<fmt:formatDate value='${editevent.startDate.date}' type='date'/>"> <aa:zone name="date"><t:message text="${editerrors['date']}"/></aa:zone></td></tr>
<tr><td>From</td><td><input type="text" name="starttime" value="<fmt:formatDate value='${editevent.startDate.date}' type='time' timeStyle='short'/>"> <aa:zone name="starttime"><t:message text="${editerrors['starttime']}"/></aa:zone></td></tr>
<tr><td>To</td><td><input type="text" name="endtime" value="<fmt:formatDate value='${editevent.endDate.date}' type='time' timeStyle='short'/>"> <aa:zone name="endtime"><t:message text="${editerrors['endtime']}"/></aa:zone></td></tr>
<tr><td>Repeat</td><td><select name="frequency"><option value="">never</option><c:forEach var="f" items="DAILY,WEEKLY,MONTHLY"><option value="${f}"${recur.frequency eq f ? ' selected' : ''}>${fn:toLowerCase(f)}</option></c:forEach></select></td></tr>
<tr><td>Daily</td><td><label><input type="radio" name="daily.repeattype" value="nthday" checked> every</label> <input type="text" name="daily.interval" size="2" value="${recur.interval}"> days <label><input type="radio" name="daily.repeattype" value="weekday"> on weekdays</label> <aa:zone name="daily.interval"><t:message text="${editerrors['daily.interval']}"/></aa:zone></td></tr>
<tr><td>Weekly</td><td>every <input type="text" name="weekly.interval" size="2" value="${recur.interval}"> weeks on
<c:forEach var="w" items="${weekDays}"><label><input type="checkbox" name="weekly.<c:out value='${w.key.day}'/>"${w.value[1] ? ' checked' : ''}> <c:out value="${w.value[0]}"/></label> </c:forEach><aa:zone name="weekly.interval"><t:message text="${editerrors['weekly.interval']}"/></aa:zone></td></tr>
<tr><td>Monthly</td><td>every <input type="text" name="monthly.interval" size="2" value="${recur.interval}"> months
<label><input type="radio" name="monthly.repeattype" value="nthday" checked> on day</label> <input type="text" name="monthly.dayofmonth" size="2">
<label><input type="radio" name="monthly.repeattype" value="weekday"> on the</label> <select name="monthly.nthweek"><option value="1">1st</option><option value="2">2nd</option><option value="3">3rd</option><option value="4">4th</option><option value="-1">last</option></select>
<select name="monthly.weekday"><c:forEach var="w" items="${weekDays}"><option value="<c:out value='${w.key.day}'/>"><c:out value="${w.value[0]}"/></option></c:forEach></select>
<aa:zone name="monthly.interval"><t:message text="${editerrors['monthly.interval']}"/></aa:zone><aa:zone name="monthly.dayofmonth"><t:message text="${editerrors['monthly.dayofmonth']}"/></aa:zone></td></tr>
</table>
<input type="button" value="Show repetitions" onclick="${mAjax}('&amp;updaterecur=1');">
<aa:zone name="savebutton"><input type="button" value="Save" onclick="${mAjax}('&amp;save=1');"></aa:zone>
<input type="button" value="Cancel" onclick="${mAjax}('');">
<aa:zone name="recur"><c:if test="${not empty recurpreview}"><c:set var="month" value="${recurpreview}"/><%@ include file="/WEB-INF/jspf/month.jspf" %></c:if></aa:zone>
</c:when>
<c:when test="${not empty preview}">
<c:set var="month" value="${preview}"/>
<p><input type="button" value="&lt;" onclick="${mAjax}('&amp;month=<fmt:formatDate value="${preview.prevMonth.date}" pattern="MM-yyyy"/>');">
<fmt:formatDate value="${preview.date}" pattern="MMMM yyyy"/>
<input type="button" value="&gt;" onclick="${mAjax}('&amp;month=<fmt:formatDate value="${preview.nextMonth.date}" pattern="MM-yyyy"/>');">
<input type="button" value="Event list" onclick="${mAjax}('');"></p>
<%@ include file="/WEB-INF/jspf/month.jspf" %>
</c:when>
<c:otherwise>
<table class="list">
<tr><th>Summary</th><th>Start</th><th>End</th><th>Repeats</th><th></th></tr>
<c:forEach var="e" items="${events}">
<tr><td><c:out value="${e.key.summary.value}"/></td><td><fmt:formatDate value="${e.key.startDate.date}" type="both"/></td><td><fmt:formatDate value="${e.key.endDate.date}" type="both"/></td><td><c:out value="${e.value[1]}"/></td>
<td><input type="button" value="Edit" onclick="${mAjax}('&amp;editevent=1&amp;uid=<c:out value="${e.key.uid.value}"/>');">
<input type="button" value="Delete" onclick="${mAjax}('&amp;deleteevent=1&amp;uid=<c:out value="${e.key.uid.value}"/>');"></td></tr>
</c:forEach>
</table>
<p><input type="button" value="New event" onclick="${mAjax}('&amp;editevent=1&amp;uid=new');">
<input type="button" value="Month view" onclick="${mAjax}('&amp;preview=1');">
<input type="button" value="Clear schedule" onclick="${mAjax}('&amp;clear=1');"></p>
</c:otherwise>
</c:choose>
</aa:zone>
</form>
