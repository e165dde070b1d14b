// Shows a page of events for the query in this page's URL.
var query = decodeURIComponent(location.search.substring(1)), page = 0;
var icons = ["", "\u{1F464} ", "\u{1F4CD} ", "\u{1F3DB} "];

function show() {
    fetch(rootURL + "/api/search/" + encodeURIComponent(query) + "/" + page).then(function(response) {
        return response.text().then(function(text) {
            var results = document.getElementById("results");
            if(!response.ok) {
                results.textContent = text;
                return;
            }
            var answer = JSON.parse(text);
            document.getElementById("info").textContent = answer.numResults + " events in " + answer.time +
                " s, years " + answer.fromDate + " to " + answer.toDate + ", page " + (page + 1);
            results.textContent = "";
            answer.results.forEach(function(event) {
                var item = document.createElement("p");
                item.textContent = icons[event.icon] + event.title + " (" + event.start + " to " + event.end + ")\n" +
                    event.content + "\nNames: " + event.name.join(", ") + "\nPlaces: " + event.place.join(", ") +
                    "\nOrganisations: " + event.org.join(", ");
                results.appendChild(item);
            });
            document.getElementById("previous").disabled = page == 0;
            document.getElementById("next").disabled = (page + 1) * 50 >= answer.numResults;
        });
    });
}

document.getElementById("previous").onclick = function() { page--; show(); };
document.getElementById("next").onclick = function() { page++; show(); };
show();
