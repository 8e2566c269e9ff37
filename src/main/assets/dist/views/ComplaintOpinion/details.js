// placeholder bundle: the page's JS is not in this tree
