// Hides the elements matching the stored rules (a CSS selector list). The caller declares
// loopCount; the rules are applied again a few times for content that arrives late.
function removeMarkedAd(rules) {
    try {
        var nodes = document.querySelectorAll(rules);
        for (var i = 0; i < nodes.length; i++) {
            nodes[i].style.display = 'none';
        }
    } catch (e) {
        return;
    }
    if (loopCount < 10) {
        loopCount++;
        setTimeout(function () {
            removeMarkedAd(rules);
        }, 500);
    }
}
