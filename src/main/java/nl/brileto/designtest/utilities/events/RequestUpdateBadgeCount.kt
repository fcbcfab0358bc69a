package nl.brileto.designtest.utilities.events

// Event asking the pages to refresh the badge counts of the tabs
class RequestUpdateBadgeCount
