// Loaded at the end of the detailed post's HTML: a tapped image opens in the app's media viewer
// through JavaScriptInterface.onImageClick ("JSInterface").
var images = document.getElementsByTagName("img");
for (var i = 0; i < images.length; i++) {
    images[i].onclick = function () {
        JSInterface.onImageClick(this.src);
    };
}
