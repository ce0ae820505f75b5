<%@ page contentType="text/javascript; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
// day initials (from the first day of the week) and month names of the user's language, for date fields
var dateInputDays = [<c:forEach var="d" items="${daysOfWeek}" varStatus="s">"${fn:replace(fn:replace(d, '\\', '\\\\'), '"', '\\"')}"${s.last ? '' : ', '}</c:forEach>];
var dateInputMonths = [<c:forEach var="m" items="${monthNames}" varStatus="s">"${fn:replace(fn:replace(m, '\\', '\\\\'), '"', '\\"')}"${s.last ? '' : ', '}</c:forEach>];
